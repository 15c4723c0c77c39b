// Stand-in for RxEasyHttp's subsciber.IProgressDialog (library not served), under the name the callers
// use: supplies the loading dialog a LoadingRequestSubscriber shows.
package unnamed;

import android.app.Dialog;

public interface LoadingDialogFactory {
    Dialog getDialog();
}
