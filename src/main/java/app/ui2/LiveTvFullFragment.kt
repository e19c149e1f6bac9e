package app.ui2

/** Live TV inside the movies screen's menu: the channel guide, whole. */
class LiveTvFullFragment : ChannelGuideFragment()
