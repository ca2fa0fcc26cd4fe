package com.ralranix.agri.operation.session.link.emu

/**
 * Where the emulator link binds (local) and where the emulator listens (remote).
 */
class EmuLinkOption {
    var local: EmuEndPoint? = null
    var remote: EmuEndPoint? = null

    fun setLocal_2(local: EmuEndPoint): EmuLinkOption {
        this.local = local
        return this
    }

    fun setRemote_2(remote: EmuEndPoint): EmuLinkOption {
        this.remote = remote
        return this
    }
}
