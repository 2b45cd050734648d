/* Stand-in for the host platform's form control. */
package kd.bos.form.control;

public class Control {
}
