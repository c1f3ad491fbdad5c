/*
 * Scales coordinates by separate x and y factors, truncating toward zero.
 */
package qline.scm;

import qline.basics.Pair;

public class DefaultGraphicsScaling implements GraphicsScaling{
    
    private double factorx,factory;

    public DefaultGraphicsScaling(double factorx,double factory){
        this.factorx = factorx;
        this.factory = factory;
    }
    
    public int evaluateX(int x){
        return (int)(factorx * x);
    }

    public int evaluateY(int y){
        return (int)(factory * y);
    }

    /**
     * Scales both edges and subtracts, so adjacent spans meet without gaps: with factor 1.5, x 1
     * and w 1 give 3 - 1 = 2, where scaling the width alone would give 1.
     */
    public int evaluateW(int x,int w){
        int x1 = evaluateX(x);
        int x2 = evaluateX(x + w);
        return x2 - x1; 
    }

    public int evaluateH(int y,int h){
        int y1 = evaluateY(y);
        int y2 = evaluateY(y + h);
        return y2 - y1;
    }

    public Pair getScaledPageSize(Pair p){
        return new Pair(evaluateX(p.getLeftInt()),
                evaluateY(p.getRightInt()));

    }


}
