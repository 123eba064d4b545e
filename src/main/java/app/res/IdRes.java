/*
 * Copies view identifiers from the generated R.id class into static int fields so other code can
 * read them through this class. The values are taken once, when the class initializes. Because the
 * fields are not final, any code could still reassign them.
 */
package app.res;

import lordaZa.project.R;

public abstract class IdRes
{
    /**
     * idA to idO mirror R.id.id_a to R.id.id_o, letter for letter.
     */
    public static int idA = R.id.id_a;
    public static int idB = R.id.id_b;
    public static int idC = R.id.id_c;
    public static int idD = R.id.id_d;
    public static int idE = R.id.id_e;
    public static int idF = R.id.id_f;
    public static int idG = R.id.id_g;
    public static int idH = R.id.id_h;
    public static int idI = R.id.id_i;
    public static int idJ = R.id.id_j;
    public static int idK = R.id.id_k;
    public static int idL = R.id.id_l;
    public static int idM = R.id.id_m;
    public static int idN = R.id.id_n;
    public static int idO = R.id.id_o;
    /**
     * resIdA to resIdZ mirror R.id.resId_a to R.id.resId_z, letter for letter, one field for each
     * letter of the alphabet.
     */
    public static int resIdA = R.id.resId_a;
    public static int resIdB = R.id.resId_b;
    public static int resIdC = R.id.resId_c;
    public static int resIdD = R.id.resId_d;
    public static int resIdE = R.id.resId_e;
    public static int resIdF = R.id.resId_f;
    public static int resIdG = R.id.resId_g;
    public static int resIdH = R.id.resId_h;
    public static int resIdI = R.id.resId_i;
    public static int resIdJ = R.id.resId_j;
    public static int resIdK = R.id.resId_k;
    public static int resIdL = R.id.resId_l;
    public static int resIdM = R.id.resId_m;
    public static int resIdN = R.id.resId_n;
    public static int resIdO = R.id.resId_o;
    public static int resIdP = R.id.resId_p;
    public static int resIdQ = R.id.resId_q;
    public static int resIdR = R.id.resId_r;
    public static int resIdS = R.id.resId_s;
    public static int resIdT = R.id.resId_t;
    public static int resIdU = R.id.resId_u;
    public static int resIdV = R.id.resId_v;
    public static int resIdW = R.id.resId_w;
    public static int resIdX = R.id.resId_x;
    public static int resIdY = R.id.resId_y;
    public static int resIdZ = R.id.resId_z;
}
