/*
 * Common base of the activity-result launchers (c_2, d_2) and of the contracts they are
 * registered with (n_2).
 */
package core;

public abstract class InsetsController {
}
