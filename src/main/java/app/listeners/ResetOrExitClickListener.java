package app.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui2.ChannelGuideFragment;
import app.ui2.FilmesFragment;
import app.ui2.NetflixFragment;
import app.ui2.SearchFragment;
import app.ui2.SeriesFragment;

import com.example.unitv.activities.SettingsActivity;
import com.example.unitv.utils.RemoteTextManager;

/**
 * One click handler shared by several screens, where kind selects how target is cast. Kind 0
 * resets the app from SettingsActivity. Kinds 1 to 6 and every other value close the whole task
 * through the fragment's activity.
 */
public final class ResetOrExitClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public ResetOrExitClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            // Any kind above 6 lands here, so target has to be a StarFragment for those kinds.
            default: {
                ((Fragment) this.target).requireActivity().finishAffinity();
                return;
            }
            case 6: {
                ((SeriesFragment) this.target).requireActivity().finishAffinity();
                return;
            }
            case 5: {
                ((SearchFragment) this.target).requireActivity().finishAffinity();
                return;
            }
            case 4: {
                ((NetflixFragment) this.target).requireActivity().finishAffinity();
                return;
            }
            case 3: {
                ((FilmesFragment) this.target).requireActivity().finishAffinity();
                return;
            }
            case 2: {
                ((Fragment) this.target).requireActivity().finishAffinity();
                return;
            }
            case 1: {
                ((ChannelGuideFragment) this.target).requireActivity().finishAffinity();
                return;
            }
            case 0: 
        }
        SettingsActivity settingsActivity = (SettingsActivity) this.target;
        // A failing reset does not crash the click handler. Instead it shows a short toast,
        // with the message resolved through RemoteTextManager.
        try {
            settingsActivity.resetApp();
            return;
        }
        catch (Exception exception) {
            Toast.makeText(settingsActivity, RemoteTextManager.INSTANCE.resolve(settingsActivity, "Erro ao zerar o app."), Toast.LENGTH_SHORT).show();
            return;
        }
    }
}
