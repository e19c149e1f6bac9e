package app.ui2

import android.os.Bundle
import android.view.View

/** Live TV inside the movies screen's menu: the channel guide, whole. */
class LiveTvFullFragment : ChannelGuideFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The load starts after super, so the guide's own setup has run first.
        super.onViewCreated(view, savedInstanceState)
        // Outside the live TV screen nothing loads the guide's lists: the same load as Canais', from the session.
        viewModel.loadChannels()
    }
}
