// Stand-in for a common base of the ad objects the TopOn host receives from adapters (the native ad among them).
package com.anythink.core.api;

public abstract class LoadedAd {
}
