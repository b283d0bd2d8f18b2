/*
 * Base for commands that carry a kind and flags, with each subclass applying itself to a b_2
 * context.
 */
package app.command;

import androidx.annotation.NonNull;

import y0.b_2;

public abstract class Command {
	public final int kind, flags;
	public Command(int kind, int flags) {this.kind=kind; this.flags=flags;}
	public abstract void apply(@NonNull b_2 ctx);
}
