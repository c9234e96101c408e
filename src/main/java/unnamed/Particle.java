/*
 * Holds one particle's kind, position and velocity vectors, angle, speed, turn rate and a set of
 * flag bits.
 */
package unnamed;

public final class Particle 
{
    public int kind = 0;
    public Vector3 position;
    public Vector3 velocity;
    public int flags;
    public float angle;
    public float speed;
    public float turnRate;
    
    public Particle(int k)
    {
        kind = k;
        position = new Vector3();
        velocity = new Vector3();
        flags = 0;
        angle = 0;
        speed = 0;
        turnRate = 0;
    }
    
    /**
     * True only when bits 2, 4 and 8 are all set. Any missing bit gives false.
     */
    public final boolean isActive() 
    { 
        if((flags & 14) == 14) 
            return true;
        else return false;
    }
}
