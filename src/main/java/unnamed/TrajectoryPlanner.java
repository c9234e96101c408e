/*
 * Chooses a shot for sprite 0 and leaves it in beamPoints[9], with x and y as the unit direction
 * and w as the strength. setup must run first, because it stores the pockets, sprites and radius
 * and allocates every scratch array. scoreCandidate is the core search. It looks for a clear pot
 * into a pocket, and when there is none it falls back to the widest clear arc toward a target,
 * either directly or at a mirrored position. planStep runs that search from preset start
 * positions, planPath re-scores the best candidates by simulating them on shadow sprites, and
 * emitPlan hands the result to a Racer. All of this state is static and shared.
 */
package unnamed;

public final class TrajectoryPlanner
{

    /**
     * Number of preset start positions for sprite 0. setup fills them three per row, so this must
     * be a multiple of 3. planStep uses all of them only when usePreSeeded is nonzero, and
     * otherwise only the first 3.
     */
    public static int clusterCount = 9;
    private static Vector3[] pocketCoords;
    private static Vector3[] pocketDirs;
    private static Racer[] sprites;
    private static int spriteCount;
    private static int pocketCount;
    /**
     * The centre distance at which two sprites touch. It is used as the half-width of each
     * obstruction corridor, the base of each target's angular half-width, and the base of the aim
     * offset.
     */
    private static float overlapDist;
    /**
     * Scratch vectors with fixed roles: 0 is the unit pocket-to-ball direction, 2 the aim point, 3
     * the unit aim direction from sprite 0, 5 and 6 corridor normals, 8 sprite 0's saved position,
     * and 9 the chosen shot.
     */
    private static Vector3[] beamPoints;
    private static float[] clusterTargets;
    private static float[][] beamMinAngle;
    private static float[][] beamMaxAngle;
    private static Vector3[] planCandidates;
    private static int candidateIdx = 0;
    private static int resultCount = 0;
    private static float[][] beamLength;
    /**
     * Score of the last search. Lower is better, and 0 means no shot was found.
     */
    private static float lastScore;
    /**
     * Set when a search outside mode 2 found no direct pot, or when a start position in planStep
     * overlapped another sprite.
     */
    public static boolean redirectRequired = false;
    public static boolean autoPlay = false;
    
    public static final void setup(int totalBalls, int totalPockets, Vector3[] pockets, Vector3[] dirs, Racer[] newSprites, float radius)
    {
        pocketCoords = pockets;
        pocketDirs = dirs;
        sprites = newSprites;
        spriteCount = totalBalls;
        pocketCount = totalPockets;
        overlapDist = radius * 2.0f;
        beamMinAngle = new float[5][spriteCount];
        beamMaxAngle = new float[5][spriteCount];
        beamLength = new float[5][spriteCount];
        clusterTargets = new float[clusterCount * 2];
        // Rows of three at x = -25.814453, 0 and 25.814453, with y starting at -52.99414 and
        // rising by the same step each row. Each i step of 3 fills six floats, so for clusterCount
        // 9, i = 0, 3, 6 writes indices 0 to 17.
        float startX = -25.814453f;
        float startY = -52.99414f;
        for(int i = 0; i < clusterCount; i += 3)
        {
            clusterTargets[i * 2 + 0] = startX;
            clusterTargets[i * 2 + 1] = startY;
            clusterTargets[i * 2 + 2] = 0;
            clusterTargets[i * 2 + 3] = startY;
            clusterTargets[i * 2 + 4] = 0 + 25.814453f;
            clusterTargets[i * 2 + 5] = startY;
            startX = -25.814453f;
            startY += 52.99414f;
        }
        lastScore = 0.0f;
        beamPoints = new Vector3[10];
        for(int i = 0; i < 10; i++) beamPoints[i] = new Vector3();
    }
    
    /**
     * Returns 1 if a live sprite other than 0 and excludeIdx lies in the corridor from fromPos
     * along fromDir up to toPos. Returns 2 if one lies in the corridor from ballPos toward
     * pocketPos, and 0 otherwise. A sprite is inside a corridor when its sideways offset is within
     * ±overlapDist and its distance along the leg is strictly between 0 and the leg's length. A
     * null ballPos skips the second leg.
     */
    private static int checkPathObstruction(Vector3 fromPos, Vector3 fromDir, Vector3 toPos, Vector3 ballPos, Vector3 pocketToBall, Vector3 pocketPos, int excludeIdx)
    {
        // Turning fromDir a quarter turn, from (x, y) to (y, -x), gives the sideways axis. a is
        // the first leg's length when fromDir is a unit vector.
        beamPoints[5].x = fromDir.y;
        beamPoints[5].y = -fromDir.x;
        beamPoints[5].z = 0;
        toPos.sub(fromPos, beamPoints[7]);
        float a = beamPoints[7].dot(fromDir);
        float b = 0;
        if(ballPos != null)
        {
            beamPoints[6].x = pocketToBall.y;
            beamPoints[6].y = -pocketToBall.x;
            beamPoints[6].z = 0;
            pocketPos.sub(ballPos, beamPoints[7]);
            // b is the ball-to-pocket distance along pocketToBall, negated because that vector
            // points away from the pocket. dy is negated below for the same reason.
            b = -beamPoints[7].dot(pocketToBall);
        }
        for(int i = 1; i < spriteCount; i++)
        {
            if(i != excludeIdx && (sprites[i].stateFlags & 14) == 0)
            {
                sprites[i].position.sub(fromPos, beamPoints[7]);
                float dx;
                float dy;
                if(((dx = beamPoints[7].dot(beamPoints[5])) > -overlapDist && dx < overlapDist) && ((dy = beamPoints[7].dot(fromDir)) > 0 && dy < a)) 
                    return 1;
                if(ballPos != null)
                {
                    sprites[i].position.sub(ballPos, beamPoints[7]);
                    if(((dx = beamPoints[7].dot(beamPoints[6])) > -overlapDist && dx < overlapDist) && ((dy = -beamPoints[7].dot(pocketToBall)) > 0 && dy < b)) 
                        return 2;
                }
            }
        }
        return 0;
    }
    
    /**
     * The centre angle is atan2(dx, dy) with x first, and the half-width is atan2(overlapDist,
     * distance). For overlapDist 2 at distance 20, the half-width is about 0.0997 radians.
     */
    private static void computeAngleRange(int spriteIdx, int mirror)
    {
        float px = sprites[spriteIdx].position.x;
        float py = sprites[spriteIdx].position.y;
        // cases 1-4 mirror the sprite across a wall
        switch(mirror)
        {
        case 1:
            // Reflects across the line x = pocketCoords[0].x. With px at 10 and that line at -30,
            // the mirrored px is -70.
            px = pocketCoords[0].x - (px - pocketCoords[0].x);
            break;
              
        case 2:
            px = pocketCoords[5].x + (pocketCoords[5].x - px);
            break;
              
        case 3:
            py = pocketCoords[0].y - (py - pocketCoords[0].y);
            break;
              
        case 4:
            py = pocketCoords[5].y + (pocketCoords[5].y - py);
            break;
        }
        float overlap = overlapDist;
        float dx = px - sprites[0].position.x;
        float dy = py - sprites[0].position.y;
        float angle = (float) MathUtils.atan2(dx, dy);
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        float arcAng;
        if((arcAng = (float) MathUtils.atan2(overlap, length)) >= 3.141592653589793) arcAng = 6.283185482025146f - arcAng;
        beamMinAngle[mirror][spriteIdx] = angle - arcAng;
        beamMaxAngle[mirror][spriteIdx] = angle + arcAng;
        beamLength[mirror][spriteIdx] = length;
    }
    
    /**
     * Moves sprite 0 to each start position in turn, skips positions where it overlaps a live
     * sprite, scores the rest and keeps the lowest score. bestScore starts at 0.1, but the best
     * position and saved shot are restored only when the best score is below 0. With no negative
     * score, sprite 0 stays at the last position tried. Always returns 0.
     */
    public static final int planStep(int stateFlags, int ballStates, int usePreSeeded, int skillPercent, int checkHoles)
    {
        float bestScore = 0.1f;
        int bestIdx = 1;
        boolean collisionOk = true;
        int count;
        if(usePreSeeded != 0)
        {
            count = clusterCount;
        }
        else count = 3;
        Vector3 savedResult = Vector3.obtain();
        // try each preset start position and keep the one with the lowest score
        for(int i = 0; i < count; i++)
        {
            int isFree = 1;
            int ci = i << 1;
            sprites[0].position.x = clusterTargets[ci];
            sprites[0].position.y = clusterTargets[ci + 1];
            for(int j = 1; j < spriteCount; j++)
            {
                if((sprites[j].stateFlags & 14) == 0 && sprites[0].collidesWith(sprites[j]) != 0) 
                {
                    isFree = 0;
                    break;
                }
            }
            if(isFree != 0)
            {
                scoreCandidate(stateFlags, skillPercent, false);
                float score = lastScore;
                // collisionOk ends true only if every scored position set redirectRequired. Once
                // it is false, it stays false.
                if(collisionOk) collisionOk = redirectRequired;
                if(score < bestScore)
                {
                    bestScore = score;
                    bestIdx = ci;
                    savedResult.set(beamPoints[9]);
                }
            }
            else
            {
                redirectRequired = true;
            }
        }
        if(bestScore < 0.0f)
        {
            redirectRequired = collisionOk;
            sprites[0].position.x = clusterTargets[bestIdx];
            sprites[0].position.y = clusterTargets[bestIdx + 1];
            beamPoints[9].set(savedResult);
        }
        Vector3.recycle(savedResult);
        return 0;
    }
    
    public static final void resetScratch()
    {
        // Default shot straight along +y, with strength 5.859375 scaled by 0.7 + 0.2r for a random
        // r. For example, r = 0.5 gives 4.6875.
        float rnd = 0.7f + 0.2f * MathUtils.nextRandomFloat();
        beamPoints[9].x = 0;
        beamPoints[9].y = 1;
        beamPoints[9].w = 5.859375f * rnd;
    }
    
    /**
     * A break shot aims straight at sprite 1 with the maximum strength 7.421875. Otherwise up to
     * ceil(numCandidates / 2) shots are collected (5 gives 3). Each one is played out on shadow
     * sprites, its simulated score is added to its z, and the lowest z wins. If every collected z
     * is 0, beamPoints[9] keeps whatever the collecting search left there.
     */
    public static final int planPath(int stateFlags, int ballStates, int skillPercent, int usePreSeeded, int numCandidates)
    {
        System.currentTimeMillis();
        if(ActionList.isBreakShot())
        {
            sprites[1].position.sub(sprites[0].position, beamPoints[3]);
            beamPoints[3].normalize();
            beamPoints[9].set(beamPoints[3]);
            beamPoints[9].w = 7.421875f;
            return 0;
        }
        int numCandidatesHalf = numCandidates >> 1;
        if((numCandidates & 1) != 0) numCandidatesHalf++;
        planCandidates = new Vector3[numCandidatesHalf];
        for(int i = 0; i < numCandidatesHalf; i++) planCandidates[i] = new Vector3();
        candidateIdx = 0;
        resultCount = 0;
        scoreCandidate(stateFlags, skillPercent, true);
        sprites = BaseScreen.shadowSprites;
        float scoreSum = 0.0f;
        for(int i = 0; i < planCandidates.length; i++) {scoreSum += planCandidates[i].z;}
        if(scoreSum != 0)
        {
            for(int i = 0; i < planCandidates.length; i++)
            {
                float totalCost = 0;
                // When exactly one shot was collected, it sits in the last slot and is copied into
                // the others with strength divided by j + 1. With three slots and w 6, the others
                // get w 6 and 3. candidateIdx is zeroed right after, so this copy happens at most
                // once.
                if(candidateIdx == 1)
                {
                    for(int j = 0; j < planCandidates.length - 1; j++)
                    {
                        planCandidates[j].set(planCandidates[planCandidates.length - 1]);
                        planCandidates[j].w = planCandidates[j].w / (j + 1);
                    }
                    candidateIdx = planCandidates.length;
                }
                candidateIdx = 0;
                if(planCandidates[i].z != 0)
                {
                    BattleScreen.copyToShadows();
                    BattleScreen.beginShot();
                    for(int j = 0; j < 1; j++)
                    {
                        simulateSample(i);
                        totalCost += scoreCandidate(stateFlags, skillPercent, false);
                    }
                    planCandidates[i].z += totalCost * 1.0f;
                }
            }
            int bestIdx = 0;
            for(int i = 1; i < planCandidates.length; i++)
            {
                if(planCandidates[i].z < planCandidates[bestIdx].z) bestIdx = i;
            }
            beamPoints[9].set(planCandidates[bestIdx]);
        }
        sprites = BaseScreen.sprites;
        System.currentTimeMillis();
        return 0;
    }
    
    /**
     * Applies the candidate's strength and direction to sprite 0 and steps the sprites until
     * stepSprites returns 0. Returns 1 when sprite 0's z has fallen to -3.7109375 or below.
     */
    private static final int simulateSample(int sampleIdx)
    {
        sprites[0].applyHeading(planCandidates[sampleIdx].w, planCandidates[sampleIdx].x, planCandidates[sampleIdx].y, 0, 0, 0);
        while(BattleScreen.stepSprites(sprites, FormationManager.mode, false) != 0) {}
        if(sprites[0].position.z > -3.7109375f) return 0;
        return 1;
    }
    
    /**
     * The direct stage considers each live sprite whose bit i is set in stateFlags (a value of 6
     * allows sprites 1 and 2), paired with each pocket that faces it closely enough. It aims
     * overlapDist * aimScale beyond the ball, on the side away from the pocket. The shot is
     * accepted when the dot product of the aim direction and the pocket-to-ball direction is below
     * -0.2 and both legs are clear.
     */
    private static float scoreCandidate(int stateFlags, int skillPercent, boolean collectAll)
    {
        redirectRequired = false;
        resultCount = 0;
        float weight = 0.5f;
        if(ActionList.isBreakShot()) weight = 0.25f;
        float randomFactor = MathUtils.nextRandomFloat();
        float skill;
        if(FormationManager.getSpeed(-1) == 0)
            skill = (float)(BallSequence.getIndex() + BallSequence.mode) / (BallSequence.LEVEL_BALLS[3] - 1 + 3);
        else
            skill = skillPercent / 100.0f;
        // With weight 0.5, skill 1 and a random value of 0.5, this gives 1 - (0.5 - 0.25) = 0.75,
        // which is then divided by BallSequence.mode + 1. A skill of 0 gives 0.5 before the
        // division.
        float aimScale = (1.0f - (weight - (skill * randomFactor * weight))) / (BallSequence.mode + 1);
        float bestResult = 0.0f;
        beamPoints[8].set(sprites[0].position);
        for(int pass = 0; pass < 1; pass++)
        {
            for(int i = 1; i < spriteCount; i++)
            {
                if((sprites[i].stateFlags & 14) == 0 && (stateFlags & 1 << i) != 0)
                {
                    for(int j = 0; j < pocketCount; j++)
                    {
                        sprites[i].position.sub(pocketCoords[j], beamPoints[0]);
                        beamPoints[0].normalize();
                        lastScore = beamPoints[0].dot(pocketDirs[j]);
                        // Pockets 1 and 4 need an alignment above 0.6 with the pocket's own
                        // direction, while the other pockets need above 0.4.
                        if((lastScore > 0.4f && j != 1 && j != 4) || ((j == 1 || j == 4) && lastScore > 0.6f))
                        {
                            beamPoints[0].scale(overlapDist * aimScale, beamPoints[1]);
                            beamPoints[1].add(sprites[i].position, beamPoints[2]);
                            beamPoints[2].sub(beamPoints[8], beamPoints[3]);
                            beamPoints[3].normalize();
                            float result;
                            if((result = beamPoints[3].dot(beamPoints[0])) < -0.2f && result < bestResult && checkPathObstruction(beamPoints[8], beamPoints[3], beamPoints[2], sprites[i].position, beamPoints[0], pocketCoords[j], i) == 0)
                            {
                                beamPoints[9].set(beamPoints[3]);
                                float cueDist;
                                float potDist;
                                beamPoints[2].sub(beamPoints[8], beamPoints[4]);
                                cueDist = beamPoints[3].dot(beamPoints[4]);
                                sprites[i].position.sub(pocketCoords[j], beamPoints[4]);
                                potDist = beamPoints[0].dot(beamPoints[4]);
                                // Strength grows with both leg lengths and with 1 - result. Since
                                // result is below -0.2 here, 512 * (1 - result) already exceeds
                                // 614, so a result of -0.5 lands far above 7.421875 and is clamped
                                // to it.
                                beamPoints[9].w = 1.484375f + (( (cueDist + potDist) / 10.0f + 512.0f * (1.0f - result)));
                                if(beamPoints[9].w > 7.421875f) beamPoints[9].w = 7.421875f;
                                // Keeps planCandidates sorted with the largest z first. The new
                                // shot overwrites slot 0, then moves toward the end while it is
                                // smaller than the next z. For z values [-0.3, -0.5, -0.9] and
                                // result -0.7, this gives [-0.5, -0.7, -0.9], and bestResult takes
                                // the z of the last slot.
                                if(collectAll)
                                {
                                    Vector3 tmp = Vector3.obtain();
                                    tmp.set(beamPoints[9]);
                                    planCandidates[0].set(beamPoints[9]);
                                    planCandidates[0].z = result;
                                    for(int k = 1; k < planCandidates.length; k++)
                                    {
                                        if(result < planCandidates[k].z)
                                        {
                                            float swap = planCandidates[k].z;
                                            tmp.set(planCandidates[k]);
                                            planCandidates[k].set(beamPoints[9]);
                                            planCandidates[k].z = result;
                                            planCandidates[k - 1].z = swap;
                                            planCandidates[k - 1].set(tmp); 
                                        }
                                    }
                                    bestResult = planCandidates[planCandidates.length - 1].z;
                                    candidateIdx++;
                                    Vector3.recycle(tmp);
                                }
                                else bestResult = result;
                                resultCount++;
                            }
                        }
                    }
                }
            }
            // No direct pot was found. Angle intervals are computed for every live sprite in all
            // five mirror cases. Each allowed target's interval is then cut by every nearer live
            // sprite, and the farthest target is remembered as a last resort.
            if(bestResult == 0.0f)
            {
                if(FormationManager.getMode(-1) != 2) redirectRequired = true;
                for(int k = 0; k < 5; k++)
                {
                    for(int i = 1; i < spriteCount; i++)
                    {
                        if((sprites[i].stateFlags & 14) == 0)
                        {
                            computeAngleRange(i, k);
                        }
                    }
                }
                float maxDist = 0.0f;
                int bestK = 0;
                int bestI = 0;
                for(int k = 0; k < 5; k++)
                {
                    for(int i = 1; i < spriteCount; i++)
                    {
                        if((sprites[i].stateFlags & 14) == 0 && (stateFlags & 1 << i) != 0)
                        {
                            float minA = beamMinAngle[k][i];
                            float maxA = beamMaxAngle[k][i];
                            float dist;
                            if((dist = beamLength[k][i]) > maxDist)
                            {
                                maxDist = dist;
                                bestI = i;
                                bestK = k;
                            }
                            for(int j = 1; j < spriteCount && minA != maxA; j++)
                            {
                                if(i != j)
                                {
                                    if((sprites[j].stateFlags & 14) == 0)
                                    {
                                        // narrow the free arc by nearer sprites, first for angle set k, then for set 0
                                        int li = k + k;
                                        do{li-=k;
                                            if(dist > beamLength[li][j])
                                            {
                                                // A nearer sprite whose interval covers the
                                                // target's, either directly or shifted by 2π, closes
                                                // the arc. One that overlaps only an edge clips the
                                                // arc back to its free side.
                                                if(beamMinAngle[li][j] <= minA && beamMaxAngle[li][j] >= maxA) minA = maxA;
                                                else if(beamMinAngle[li][j] + 6.283185482025146f <= minA && beamMaxAngle[li][j] + 6.283185482025146f >= maxA) minA = maxA;
                                                else if(beamMinAngle[li][j] <= minA + 6.283185482025146f && beamMaxAngle[li][j] >= maxA + 6.283185482025146f) minA = maxA;
                                                else if(beamMinAngle[li][j] >= minA && beamMinAngle[li][j] <= maxA) maxA = beamMinAngle[li][j];
                                                else if(beamMinAngle[li][j] + 6.283185482025146f >= minA && beamMinAngle[li][j] + 6.283185482025146f <= maxA) maxA = beamMinAngle[li][j] + 6.283185482025146f;
                                                else if(beamMinAngle[li][j] >= minA + 6.283185482025146f && beamMinAngle[li][j] <= maxA + 6.283185482025146f) maxA = beamMinAngle[li][j] - 6.283185482025146f;
                                                else if(beamMaxAngle[li][j] >= minA && beamMaxAngle[li][j] <= maxA) minA = beamMaxAngle[li][j];
                                                else if(beamMaxAngle[li][j] + 6.283185482025146f >= minA && beamMaxAngle[li][j] + 6.283185482025146f <= maxA) minA = beamMaxAngle[li][j] + 6.283185482025146f;
                                                else if(beamMaxAngle[li][j] >= minA + 6.283185482025146f && beamMaxAngle[li][j] <= maxA + 6.283185482025146f) minA = beamMaxAngle[li][j] - 6.283185482025146f;
                                            }
                                            
                                        }while(li != 0 && minA != maxA);
                                    }
                                }
                            }
                            if(minA != maxA)
                            {
                                // The score is minus the arc width over 8, with mirrored arcs
                                // divided by 3 first. A direct arc 0.3 wide scores -0.0375, and a
                                // mirrored one scores -0.0125. If the first arc found would score
                                // 0 or more, it is given -1 instead so that it still counts.
                                float arcWidth = maxA - minA;
                                if(k != 0) arcWidth /= 3.0f;
                                lastScore = -arcWidth / 8.0f;
                                if(bestResult == 0.0f && lastScore >= 0.0f)
                                {
                                    lastScore = -1.0f;
                                }
                                if(lastScore < bestResult)
                                {
                                    if(k != 0) k = k + 1 - 1;
                                    bestResult = lastScore;
                                    // Aims at the middle of the arc as (sin, cos), which matches
                                    // the x-first atan2 in computeAngleRange. Strength is
                                    // 3.7109375 + dist * 128, capped at 7.421875.
                                    float ang = (minA + maxA) / 2.0f;
                                    beamPoints[9].x = (float) Math.sin(ang);
                                    beamPoints[9].y = (float) Math.cos(ang);
                                    beamPoints[9].z = 0;
                                    beamPoints[9].normalize();
                                    beamPoints[9].w = 3.7109375f + (dist * 256 / 2);
                                    if(beamPoints[9].w > 7.421875f) beamPoints[9].w = 7.421875f;
                                }
                            }
                        }
                    }
                }
                // Still nothing found, so aim at the middle of the farthest target's interval with
                // strength 1.484375 + dist * 4, capped, and score -1.
                if(bestResult == 0.0f)
                {
                    bestResult = -1.0f;
                    float ang = (beamMinAngle[bestK][bestI] + beamMaxAngle[bestK][bestI]) / 2.0f;
                    float dist = beamLength[bestK][bestI];
                    beamPoints[9].x = (float) Math.sin(ang);
                    beamPoints[9].y = (float) Math.cos(ang);
                    beamPoints[9].z = 0;
                    beamPoints[9].w = 1.484375f + (dist * 256 / 64);
                    if(beamPoints[9].w > 7.421875f) beamPoints[9].w = 7.421875f;
                }
            }
        }
        if(bestResult == 0.0f) beamPoints[8].w = 0;
        lastScore = bestResult;
        // Puts sprite 0 back where it was on entry. planStep moves it itself when it keeps a start
        // position.
        sprites[0].position.set(beamPoints[8]);
        return lastScore;
    }
    
    public static final void emitPlan(Racer dest)
    {
        // A strength of 0 or less is raised to 0.01, so the Racer always receives a positive
        // strength.
        if(beamPoints[9].w <= 0)
        {
            beamPoints[9].w = 0.01f;
        }
        dest.applyHeading(beamPoints[9].w, beamPoints[9].x, beamPoints[9].y, 0, 0, 0);
    }
    
    public static final float getHeadingDegrees()
    {
        // Uses the same x-first atan2 as computeAngleRange and converts radians to degrees with
        // 57.29578 (180/π).
        return ((float) MathUtils.atan2(beamPoints[9].x, beamPoints[9].y)) * 57.29578f;
    }
}
