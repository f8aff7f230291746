/*
 * Builds a runtime instance of an annotation type from a member-name-to-value map by resolving one
 * declared method per key and returning a Proxy that implements that type.
 */
package app.stats

import java.lang.reflect.Method
import java.lang.reflect.Proxy

fun createAnnotation(annotationType: Class<*>, map: Map<String, Any?>): Any {
  // getDeclaredMethod throws NoSuchMethodException when a key names no member.
  val methods = map.keys.map { annotationType.getDeclaredMethod(it) }
  return newAnnotationInstance(annotationType, map, methods)
}

fun newAnnotationInstance(
  annotationClass: Class<*>,
  map: Map<String, Any?>,
  methods: List<Method>
): Any {
  val memberValues = lazy(p6.j1_2(9, map))
  val type =
    lazy(A7.h_2(annotationClass, 17, map))

  val handler =
    q6.d_2(
      annotationClass,
      map,
      type,
      memberValues,
      methods
    )
  return Proxy.newProxyInstance(
    annotationClass.classLoader, arrayOf(
      annotationClass
    ), handler
  )
}
