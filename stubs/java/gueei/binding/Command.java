/*
 * Stand-in for the android-binding library (gueei.binding): an action a layout binds to a view's
 * click.
 */
package gueei.binding;

import android.view.View;

public abstract class Command
{
	public abstract void Invoke(View view, Object... args);
}
