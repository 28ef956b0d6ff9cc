package com.veltavo.player.common.core

/** The view the video renders into. */
enum class SurfaceType { SURFACE_VIEW, TEXTURE_VIEW }

/** How the video fits its view: whole, or filling it and cropped. */
enum class VideoResizeMode { RESIZE_TO_FIT, RESIZE_TO_FILL }

/** The video codec families the player tells apart. */
enum class VideoCodecType { AVC, HEVC, DOLBY_VISION, VP9, AV1, UNKNOWN }

/** The audio codec families the player tells apart. */
enum class AudioCodecType { AAC, AC3, EAC3, AC4, OPUS, UNKNOWN }
