// The workspace's query script. query(events, environment) gives each segment's number and
// whether the user is in it: 101 for a user who watched an episode, 102 for one whom a
// third-party data provider puts in any segment.
function query(events, environment) {
  var thirdParty = Object.keys(environment.thirdParty).some(function (provider) {
    return environment.thirdParty[provider].length > 0;
  });
  return {
    "101": events.some(function (e) { return e.name === "episode_watched"; }),
    "102": thirdParty
  };
}
