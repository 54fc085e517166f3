/**
 * Four byte fields zeroed explicitly; Java already defaults them to 0.
 */
class ByteState
{

    byte flags;
    byte level;
    byte kind;
    byte code;
    
    ByteState()
    {
        flags = 0;
        level = 0;
        kind = 0;
        code = 0;
    }
}
