package android.support.v4.app;

/**
 * The app's base of its dialog fragments, kept in the support package as the app placed it.
 */
public class BaseDialogFragment extends DialogFragment {
}
