// Stand-in for EMI's @EmiEntrypoint (host, not available here): marks a plugin EMI loads.
package dev.emi.emi.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EmiEntrypoint {}
