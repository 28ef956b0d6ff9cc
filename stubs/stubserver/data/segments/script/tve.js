// The workspace's query script: a segment for users who watched an episode this session.
function query(events) {
  return { watchedEpisode: events.some(function (e) { return e.type === "episode_watched"; }) };
}
