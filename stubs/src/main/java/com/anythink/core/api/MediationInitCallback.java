// Stand-in for the TopOn host's init callback: only a parameter type of the init entry this project overrides (and leaves empty).
package com.anythink.core.api;

public interface MediationInitCallback {
}
