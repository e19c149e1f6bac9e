/*
 * Turns a callback that delivers an AppInfoModel into the result of a suspended coroutine by
 * resuming the stored continuation with that model.
 */
package app.listeners;

import com.example.unitv.models.AppInfoModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CancellableContinuation;

public final class ResumeWithModelCallback implements Function1 {
    public final CancellableContinuation continuation;

    public ResumeWithModelCallback(CancellableContinuation continuation) {
        this.continuation = continuation;
    }

    public final Object invoke(Object object) {
        AppInfoModel model = (AppInfoModel) object;
        // The model itself becomes the resumed result; a continuation can be resumed only once, so
        // this callback must be invoked at most once.
        this.continuation.resumeWith(model);
        return Unit.INSTANCE;
    }
}
