/* Stand-in for React Native's EventDispatcher, named by TrueSheetViewControllerDelegate alone. */
package com.facebook.react.uimanager.events

interface EventDispatcher
