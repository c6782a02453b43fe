package remote

import android.os.Bundle

// The remote end of an ad presentation; each call may throw RemoteException.
interface PresentationService {
    /**
     * Callers catch RemoteException, so a dead remote end does not stop them.
     */
    fun onShown(bundle: Bundle)

    fun onError(bundle: Bundle)

    fun onDismissed(bundle: Bundle)
}
