/*
 * Resets both local FIDO stores for a context through their singleton helpers: the ASM database
 * first, then the authenticator database.
 */
package com.dream.magic.fido.authenticator.asm.api;

import android.content.Context;

import com.dream.magic.fido.authenticator.common.asm.db.ASMDBHelper;
import com.dream.magic.fido.authenticator.common.auth.db.AuthDBHelper;

public class DeleteAllFidoUser {
    public void deleteAllUser(Context context) throws Exception {

        /*
         * ASM DB Initialize(Drop, Create) : No Return Value
         */
        ASMDBHelper asmDBHelper = ASMDBHelper.getInstance(context);
        try {
            asmDBHelper.onResetAsmDB();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure is logged and rethrown as a plain Exception with a fixed message, and the
            // authenticator database reset is not attempted once the ASM reset has failed.
            throw new Exception("ASMDBHelper Drop, Create Table Error");
        }

        /*
         * Auth DB Initialize(Drop, Create) : No Return Value
         */
        AuthDBHelper authDBHelper = AuthDBHelper.getInstance(context);
        try {
            authDBHelper.onResetAuthDB();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("AuthDBHelper Drop, Create Table Error");
        }

    }
}
