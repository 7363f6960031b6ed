/* Stand-in for Expo's UseCSSProps decorator; the CSS props it adds (filter, boxShadow and so on) are not drawn here. */
package expo.modules.kotlin.views.decorators

import expo.modules.kotlin.modules.ViewDefinition

fun ViewDefinition<*>.UseCSSProps() {}
