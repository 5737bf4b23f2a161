/*
 * Per-variant tuning tables and flight geometry checks. Every variant lookup accepts only 1 to 4
 * and throws otherwise.
 */
package ru.zentedex.geran;

public final class FlightRules {
    public static final int MAX_RANGE=8000, MAX_FLIGHTS=5;
    public record Point(double x,double y,double z){
        public Point add(Point p){return new Point(x+p.x,y+p.y,z+p.z);} public double distance(Point p){return Math.sqrt(Math.pow(x-p.x,2)+Math.pow(y-p.y,2)+Math.pow(z-p.z,2));}
    }
    /**
     * Gives 6, 8, 10 or 12 for variants 1 to 4.
     */
    public static int radius(int variant){ if(variant<1||variant>4) throw new IllegalArgumentException("variant"); return 4+variant*2; }
    /**
     * Moves at most m toward to and returns to itself once it is within m; a non-finite distance
     * or m<=0 throws.
     */
    public static Point step(Point from, Point to, double m){ double d=from.distance(to); if(!Double.isFinite(d)||!Double.isFinite(m)||m<=0) throw new IllegalArgumentException("flight"); if(d<=m)return to; return new Point(from.x+(to.x-from.x)*m/d, from.y+(to.y-from.y)*m/d, from.z+(to.z-from.z)*m/d); }
    /**
     * p must be finite and within 29,999,900 horizontally. Its y must lie in [mn, mx), upper bound
     * excluded, and it must be within MAX_RANGE of o.
     */
    public static boolean validTarget(Point o, Point p, int mn, int mx){ return Double.isFinite(p.x)&&Double.isFinite(p.y)&&Double.isFinite(p.z)&&Math.abs(p.x)<=29_999_900&&Math.abs(p.z)<=29_999_900&&p.y>=mn&&p.y<mx&&o.distance(p)<=MAX_RANGE; }
    /**
     * Sphere of radius r cut off above r/3 using integer division; e.g. r=8 keeps y from -8 to 2.
     */
    public static boolean crater(int x,int y,int z,int r){ return y<=r/3&&y>=-r&&x*x+y*y+z*z<=r*r; }
    public static float span(int variant){ return switch(variant){case 1->6f;case 2->7f;case 3->8f;case 4->9f;default->throw new IllegalArgumentException("variant");}; }
    public static double speed(int variant){ return switch(variant){case 1->.5;case 2->.55;case 3->.60;case 4->.8;default->throw new IllegalArgumentException("variant");}; }
    /**
     * Gives 16, 24, 32 or 40.
     */
    public static float health(int variant){ if(variant<1||variant>4) throw new IllegalArgumentException("variant"); return 8+variant*8; }
    public static float blast(int variant){ return switch(variant){case 1->4F;case 2->5F;case 3->6F;case 4->8F;default->throw new IllegalArgumentException("variant");}; }
    private FlightRules(){}
}
