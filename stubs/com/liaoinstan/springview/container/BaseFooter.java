// Stand-in for SpringView (com.liaoinstan.springview): the base of a footer shown below the content.
package com.liaoinstan.springview.container;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseFooter implements SpringView.DragHander {
}
