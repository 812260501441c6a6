/*
 * Contract for hosts that own a fragment container id, return a container's current fragment and
 * swap in replacements.
 */
package hu.branerix.android.ui;

import android.support.v4.app.Fragment;

import hu.branerix.android.util.FragmentUtil;

public interface FragmentContainer {
    public int getFragmentContainerId();

    public Fragment getCurrentFragment(int containerId);

    public void replaceFragment(Fragment fragment, FragmentUtil.Target target);
}
