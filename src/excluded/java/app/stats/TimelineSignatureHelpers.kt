package app.stats

import abi.JvmNames
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import reflection.JvmDescriptors

// JVM signature helpers that stood at the end of the TimelineUtils object (TimelineUtils.kt). Nothing
// calls them, and abi.JvmNames and reflection.JvmDescriptors are defined nowhere.
object TimelineSignatureHelpers {

    /** 构造器的 JVM 方法签名，如 "<init>(...)V" */
    @JvmStatic
    fun Constructor<*>.constructorSignature(): String =
        parameterTypes.joinToString(separator = "", prefix = "<init>(", postfix = ")V") {
            // Parameter descriptors are concatenated with no separator, as in a JVM method
            // descriptor.
            JvmDescriptors.descriptorOf(it)
        }

    /** 字段对应 getter 方法的 JVM 签名 */
    @JvmStatic
    fun Field.getterSignature(): String =
        JvmNames.getterName(name) + "()" + JvmDescriptors.descriptorOf(type)

    /** 方法的 JVM 签名：方法名 + 参数描述符 + 返回值描述符 */
    @JvmStatic
    fun Method.methodSignature(): String =
        name + parameterTypes.joinToString(separator = "", prefix = "(", postfix = ")") {
            // The result is laid out as name, then parenthesised parameter descriptors, then the
            // return descriptor.
            JvmDescriptors.descriptorOf(it)
        } + JvmDescriptors.descriptorOf(returnType)
}
