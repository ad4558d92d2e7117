/*
 * Stand-in for the old support library's Fragment: Glide 3 names it in one of its with(...)
 * overloads, so javac and the runtime need the class. The app never uses it.
 */
package android.support.v4.app;

public class Fragment {
}
