package com.belretec.pb.core.api.build;

/**
 * Interface which must be used to generate a cmake toolchain file
 * from build info elements
 */
public interface IWRCMakeToolchainGenerator {
    /**
     * Generate cmake toolchains files
     * @return the result as a string
     */
    public String generateAll(IWRBuildInterfaces.IBuildInfo bi, String derivedDataRoot, boolean splitTools);
}
