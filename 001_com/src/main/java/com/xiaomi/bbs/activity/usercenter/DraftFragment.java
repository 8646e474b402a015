/*
 * Declares a fragment that adds nothing to SimpleFragment and inherits all of its behavior.
 */
package com.xiaomi.bbs.activity.usercenter;

import com.xiaomi.bbs.fragment.SimpleFragment;

public class DraftFragment extends SimpleFragment {
}
