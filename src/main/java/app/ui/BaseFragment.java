/*
 * Abstract Fragment subclass that adds no members of its own.
 */
package app.ui;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
