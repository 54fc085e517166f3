/**
 * Holds four byte fields, each set to zero by the constructor.
 */
class ByteState
{

    byte x;
    byte y;
    byte dir;
    byte inUse;
    
    ByteState()
    {
        x = 0;
        y = 0;
        dir = 0;
        inUse = 0;
    }
}
