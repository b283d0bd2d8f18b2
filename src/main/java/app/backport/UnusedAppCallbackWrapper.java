/*
 * Holds one IUnusedAppRestrictionsBackportCallback, given at construction, in a public field that
 * callers read directly.
 */
package app.backport;

import static androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP_PREFIX;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportCallback;

public class UnusedAppCallbackWrapper {

  public IUnusedAppRestrictionsBackportCallback callback;

  @RestrictTo(LIBRARY_GROUP_PREFIX)
  public UnusedAppCallbackWrapper(@NonNull IUnusedAppRestrictionsBackportCallback callback) {
    this.callback = callback;
  }
}
