package qline.win.graph_conductors;

import qline.scm.BitmapImage;
import qline.scm.Color;
import qline.scm.Component;
import qline.scm.Dimension;
import qline.scm.Graphics;
import qline.scm.Image;
import qline.scm.Point;
import qline.scm.Rectangle;
import qline.scm.ScreenGraphics;
import qline.scm.SimplePanel;

/**
 *  Rozszerza SimplePanel o zdolno&#347;&#263; zwracania Obrazu dziecka w postaci
 *  bitmapy
 */

public class ScreenCapturePanel extends SimplePanel{

	public ScreenCapturePanel(Component aChild){
        // Green shows wherever the child does not paint.
        setBackgroundColor(Color.GREEN);
        setChild( aChild);
    }

    protected void paintUnder(Graphics g) {
        super.paintUnder(g);
    }

    protected void doCountPrefSize(){
        setPrefSize(getChildPrefSize());
    }

    /**
     * The child always fills the whole panel.
     */
    protected void doCountLayout(){setChildBounds(new Rectangle(Point.ZERO,getSize()));}

	public Dimension getPrefSizeForSize(Dimension size){return getChildPrefSizeForSize(size);}

//        Sk&#322;ada wsystkie metody niezb&#281;dne do zdobycia za pomoc&#261; tego Panelu
//obrazu a nast&#281;pnie umo&#347;liwia zdobycie tego obrazu.
//        @return Obraz
    public Image capture(){
        Dimension size=getSize();                                                                // z rozmiaru komponentu
        Image img=new BitmapImage(getRoot().getJavaComp().createImage(size.getW(),size.getH())); // tworzymy nowy obraz 
        Graphics ig= new ScreenGraphics(img.getJavaImage().getGraphics(),true); // kt&oacute;ry jest  graphisem typu offscreen wynikowego obrazu
        ig.setClip(new Rectangle(Point.ZERO,size));
        super.paint(ig);                                                                             // Robimy repaint panelu do grafa z obrazu (offsecren)
        ig.dispose();
        return img;
    }

}
