// Stand-in for the app-protection SDK's marker annotation, which no registry serves; it marks a
// class and changes nothing.
package mt.protect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface MTProtect {
    boolean withInner() default false;
}
