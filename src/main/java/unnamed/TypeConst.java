package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that holds a work-table entry type (WorkTableEnum: 0 errand … 4 order forecast).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface TypeConst {
}
