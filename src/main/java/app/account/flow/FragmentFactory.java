/*
 * Maps an integer screen tag to a newly created fragment. Tags 101 and 102 share the second-login
 * fragment, and the other tags each map to one bind or payment fragment.
 */
package app.account.flow;

import com.alex.haier.fragment.BandAccountFragment;
import com.alex.haier.fragment.BandAllFragment;
import com.alex.haier.fragment.BandEmailFragment;
import com.alex.haier.fragment.BandTipsFragment;
import com.alex.haier.fragment.BaseFragment;
import com.alex.haier.fragment.ChoosePaymentFragment;
import com.alex.haier.fragment.PaymentOfficalFragment;
import com.alex.haier.fragment.PaymentThirdAllFragment;
import com.alex.haier.fragment.SecondLoginFragment;

public class FragmentFactory {

    /**
     * Each call creates a new instance and nothing is cached. For example, 2107 gives a
     * BandEmailFragment, while an unmatched tag such as 999 returns null, so callers must handle
     * null.
     */
    public static BaseFragment createFragment(int tag) {
        BaseFragment fragment = null;
        switch (tag) {
            case 101:
            case 102:
                fragment = new SecondLoginFragment();
                break;
            case 1104:
                fragment = new BandTipsFragment();
                break;
            case 1105:
                fragment = new BandAllFragment();
                break;
            case 2106:
                fragment = new BandAccountFragment();
                break;
            case 2107:
                fragment = new BandEmailFragment();
                break;
            case 2101:
                fragment = new ChoosePaymentFragment();
                break;
            case 2108:
                fragment = new PaymentOfficalFragment();
                break;
            case 2109:
                fragment = new PaymentThirdAllFragment();
                break;
        }
        return fragment;
    }

}
