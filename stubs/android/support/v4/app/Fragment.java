// Stand-in for the support library's Fragment: the platform's android.app.Fragment,
// so the host adds fragments through getFragmentManager().
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
