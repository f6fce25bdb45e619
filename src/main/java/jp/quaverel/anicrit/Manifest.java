package jp.quaverel.anicrit;

/**
 * パーミッション名の定義
 *
 */
public final class Manifest {
	
    public static final class permission {
        public static final String C2D_MESSAGE=
            "jp.quaverel.anicrit.permission.C2D_MESSAGE";
    }	
}
