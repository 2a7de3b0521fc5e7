// Stand-in for the TopOn host's custom native adapter base: only the members this project's adapter uses; listener calls are logged.
package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.CustomAdapterBase;

public abstract class CustomNativeAdapter extends CustomAdapterBase {
}
