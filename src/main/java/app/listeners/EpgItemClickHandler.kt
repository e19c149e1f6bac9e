package app.listeners

import com.example.unitv.activities.EpgGuideActivity

// Item callback for the EPG guide; every mode hands the item to the activity
class EpgItemClickHandler(val activity: EpgGuideActivity, val mode: Int) : (GuideChannelItem) -> Unit {
	/**
	 * Modes differ only in name; both branches call onItemClick, so any mode value is accepted.
	 */
	override fun invoke(item: GuideChannelItem) {
		when (mode) {
			0 -> activity.selectChannel(item)
			else -> activity.selectChannel(item)
		}
	}
}
