/*
 * Stand-in for Expo modules core's module definition DSL (expo.modules.kotlin), not served as a Maven
 * package: a definition keeps its name and its view, which the host creates for a Context and whose
 * props it sets by name to the values that JavaScript sends.
 */
package expo.modules.kotlin.modules

import android.content.Context
import android.view.View

import kotlin.reflect.KClass

abstract class Module {
  abstract fun definition(): ModuleDefinition
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name: String? = null
  var view: ViewDefinition<*>? = null

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun <T : View> View(viewClass: KClass<T>, block: ViewDefinition<T>.() -> Unit) {
    view = ViewDefinition(viewClass).apply(block)
  }
}

class ViewDefinition<T : View>(private val viewClass: KClass<T>) {
  private val props = HashMap<String, (T, Any?) -> Unit>()

  @Suppress("UNCHECKED_CAST")
  fun <P> Prop(name: String, body: (T, P) -> Unit) {
    props[name] = body as (T, Any?) -> Unit
  }

  fun createView(context: Context): T = viewClass.java.getConstructor(Context::class.java).newInstance(context)

  fun setProp(view: View, name: String, value: Any?) = props.getValue(name)(viewClass.java.cast(view), value)
}
