/* Stand-in for react-native-screens' RNScreensFragmentFactory: androidx's default fragment factory. */
package com.swmansion.rnscreens.fragment.restoration

import androidx.fragment.app.FragmentFactory

class RNScreensFragmentFactory : FragmentFactory()
