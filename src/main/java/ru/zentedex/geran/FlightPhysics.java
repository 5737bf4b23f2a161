/*
 * Pure-math helpers for drone flight, with no shared state. steer nudges the current velocity
 * toward a target direction, capping the change per call and adding gravity and speed-based lift.
 * airframeOffset rotates a local offset by roll, then pitch, then yaw. entityPitch and modelPitch
 * turn velocity into pitch angles. targetDistance gives how close a target lies to a movement
 * segment.
 */
package ru.zentedex.geran;

public final class FlightPhysics {
    public record Velocity(double x, double y, double z) { public double length(){ return Math.sqrt(x*x+y*y+z*z); } }
    public static Velocity steer(Velocity v, FlightRules.Point to, double speed, boolean last, boolean damaged){
        // A damaged drone ignores its target: horizontal speed decays 1.5% per call and vertical
        // drops .065, floored at -2.8.
        if(damaged) return new Velocity(v.x()*.985, Math.max(-2.8, v.y()-.065), v.z()*.985);
        // len is floored at .001 so a zero target vector cannot divide by zero; the last leg runs
        // at 1.9 times speed.
        double len=Math.max(.001, Math.sqrt(to.x()*to.x()+to.y()*to.y()+to.z()*to.z())), s=speed*(last?1.9:1);
        // Climb is capped by unboosted speed; e.g. speed .5 on the last leg gives s=.95 and ty
        // within [-.855, .375].
        double tx=to.x()/len*s, tz=to.z()/len*s, ty=Math.max(-s*.9, Math.min(speed*.75, to.y()/len*s));
        double dx=tx-v.x(), dy=ty-v.y(), dz=tz-v.z(), tl=Math.sqrt(dx*dx+dy*dy+dz*dz), clamp=last?.085:.065;
        // Limits the change to clamp per call; e.g. tl=.13 with clamp .065 gives k=.5.
        if(tl>clamp){ double k=clamp/tl; dx*=k; dy*=k; dz*=k; }
        // At cruise speed the lift is .015, cancelling the -.015 below; faster flight raises it to
        // at most .021.
        double lift=.015*Math.min(1.4,(v.x()*v.x()+v.z()*v.z())/(speed*speed));
        return new Velocity((v.x()+dx)*.998, v.y()+dy-.015+lift, (v.z()+dz)*.998);
    }
    public static FlightRules.Point airframeOffset(double x, double y, double z, float yaw, float pitch, float roll){
        double r=Math.toRadians(roll), p=Math.toRadians(-pitch), yv=Math.toRadians(180-yaw);
        double x1=x*Math.cos(r)-y*Math.sin(r), y1=x*Math.sin(r)+y*Math.cos(r);
        double y2=y1*Math.cos(p)-z*Math.sin(p), z2=y1*Math.sin(p)+z*Math.cos(p);
        // The result is shifted up by .4 after rotation.
        return new FlightRules.Point(x1*Math.cos(yv)+z2*Math.sin(yv), y2+.4, -x1*Math.sin(yv)+z2*Math.cos(yv));
    }
    public static float entityPitch(Velocity v){ return (float)-Math.toDegrees(Math.atan2(v.y(), Math.hypot(v.x(), v.z()))); }
    public static float modelPitch(float entityPitch){ return -entityPitch; }
    public static double targetDistance(FlightRules.Point target, FlightRules.Point from, FlightRules.Point to){
        double dx=to.x()-from.x(), dy=to.y()-from.y(), dz=to.z()-from.z(), l=dx*dx+dy*dy+dz*dz;
        // t is the projection of the target onto the segment, clamped to [0,1]; a near-zero
        // segment uses from.
        double t=l<1.0E-12 ? 0 : Math.max(0,Math.min(1,((target.x()-from.x())*dx+(target.y()-from.y())*dy+(target.z()-from.z())*dz)/l));
        return target.distance(new FlightRules.Point(from.x()+t*dx, from.y()+t*dy, from.z()+t*dz));
    }
    private FlightPhysics(){}
}
