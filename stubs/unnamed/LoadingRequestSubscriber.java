// Stand-in for RxEasyHttp's callback.ProgressDialogCallBack<T> (library not served), under the name the
// callers use: shows the factory's dialog (not cancelable) on start, dismisses it when the request
// completes or fails.
package unnamed;

import android.app.Dialog;

import com.zhouyou.http.exception.ApiException;

public abstract class LoadingRequestSubscriber<T> extends StringCallback<T> {
    private final Dialog dialog;

    public LoadingRequestSubscriber(LoadingDialogFactory factory) {
        dialog = factory != null ? factory.getDialog() : null;
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    @Override
    public void onStart() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(ApiException e) {
        dismiss();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
