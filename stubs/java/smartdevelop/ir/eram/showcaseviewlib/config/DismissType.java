// Stand-in for the showcase GuideView library's DismissType: no registry serves the library.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere, outside, targetView
}
