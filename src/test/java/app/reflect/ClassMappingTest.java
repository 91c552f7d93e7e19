/*
 * Checks that ClassMappingKt.getJavaClass maps the Kotlin class of a primitive such as int to its
 * wrapper class, Integer, and returns any other class, such as String, as it is.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

public class ClassMappingTest {

    @Test
    public void primitiveGivesItsWrapperClassAndAnyOtherClassItself() {
        assertEquals(Integer.class, ClassMappingKt.getJavaClass(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(String.class, ClassMappingKt.getJavaClass(JvmClassMappingKt.getKotlinClass(String.class)));
    }
}
