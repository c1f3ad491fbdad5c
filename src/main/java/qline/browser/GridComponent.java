/*
 * Display side of a grid: reports view size, takes its Grid, and repaints, resizes or recomputes
 * preferred size on request.
 */
package qline.browser;

import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Rectangle;

public interface GridComponent
{
    Component getComponent();
    Dimension getViewSize();
    void setGrid(Grid grid);
    void repaint();
    void repaint(Rectangle r);
    void _needPrefSize();    
    void resize(Dimension d);
    void setBackGroundColor(Color c);
}
