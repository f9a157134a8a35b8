// Stand-in for SpringView (com.liaoinstan.springview): the base of a header shown above the content.
package com.liaoinstan.springview.container;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseHeader implements SpringView.DragHander {
}
