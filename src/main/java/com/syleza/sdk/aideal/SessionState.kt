/*
 * Makes SessionState another name for PageState, so both name one type.
 */
package com.syleza.sdk.aideal

typealias SessionState = PageState
