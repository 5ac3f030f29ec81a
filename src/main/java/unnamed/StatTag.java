/*
 * Class annotation kept at runtime, with a required group and name plus an optional value and
 * description that default to empty.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface StatTag {
    String group();

    String name();

    String value() default "";

    String description() default "";
}
