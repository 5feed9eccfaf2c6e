/*
 * Eight named page states; no behavior is attached to any of them here.
 */
package com.syleza.sdk.aideal;

public enum PageState {
  DEFAULT,
  PAUSED,
  WAIT,
  FIRST_OFFER,
  OFFER,
  FIRST_PRESENT,
  PRESENT,
  DISABLED
}
