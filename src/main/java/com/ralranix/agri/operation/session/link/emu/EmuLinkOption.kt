package com.ralranix.agri.operation.session.link.emu

/**
 * Where the emulator link binds (local) and where the emulator listens (remote).
 */
class EmuLinkOption {
    var local: EmuEndPoint? = null
    var remote: EmuEndPoint? = null

    fun withLocal(local: EmuEndPoint): EmuLinkOption {
        this.local = local
        return this
    }

    fun withRemote(remote: EmuEndPoint): EmuLinkOption {
        this.remote = remote
        return this
    }
}
