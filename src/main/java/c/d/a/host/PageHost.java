/*
 * Empty interface; the layout manager holds one and casts it to ViewHostListener.
 */
package c.d.a.host;

public interface PageHost {
}
