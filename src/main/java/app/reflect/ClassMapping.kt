package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Returns the Java class of this [KClass], using the wrapper class for primitive types.
 */
fun <T : Any> KClass<T>.getJavaClass(): Class<T> {
    // The cast relies on Kotlin's JVM implementation of KClass; a KClass that is not a
    // ClassBasedDeclarationContainer throws ClassCastException here.
    val clazz = (this as ClassBasedDeclarationContainer).jClass
    if(!clazz.isPrimitive) return clazz as Class<T>
    return wrapperClass(clazz) as Class<T>
}

// Primitive classes are matched by name, so int::class maps to Integer, as generic code needs
// a reference type. Outside the KClass extension, `java` names the package, not KClass.java.
private fun wrapperClass(clazz: Class<*>): Class<*> {
    return when(clazz.name) {
        "boolean" -> java.lang.Boolean::class.java
        "char" -> java.lang.Character::class.java
        "double" -> java.lang.Double::class.java
        "int" -> java.lang.Integer::class.java
        "long" -> java.lang.Long::class.java
        "short" -> java.lang.Short::class.java
        "void" -> java.lang.Void::class.java
        "float" -> java.lang.Float::class.java
        "byte" -> java.lang.Byte::class.java
        else -> clazz
    }
}
