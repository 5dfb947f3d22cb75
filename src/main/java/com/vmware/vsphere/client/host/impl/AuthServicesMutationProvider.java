package com.vmware.vsphere.client.host.impl;

import com.vmware.vim.binding.vim.host.ActiveDirectoryAuthentication;
import com.vmware.vim.binding.vmodl.ManagedObjectReference;
import com.vmware.vim.binding.vmodl.MethodFault;
import com.vmware.vise.core.model.mutation.OperationResult;
import com.vmware.vise.core.model.mutation.ValidationResult;
import com.vmware.vise.data.mutation.MutationProvider;
import com.vmware.vise.data.query.util.QueryExecutor;
import com.vmware.vise.util.security.CertificateUtil;
import com.vmware.vise.vim.commons.MixedUtil;
import com.vmware.vise.vim.security.certificates.X509Spec;
import com.vmware.vsphere.client.host.DecodePemFileSpec;
import com.vmware.vsphere.client.host.DomainSettingSpec;
import com.vmware.vsphere.client.host.ImportCertificateInfo;
import com.vmware.vsphere.client.host.SmartCardAuthSettingsSpec;
import com.vmware.vsphere.client.host.util.Util;

import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides Authentication Services Mutation
 * apply: Applies the Authentication Services host-specific settings
 *        for the selected service.
 *
 * Handles four types of Mutation Change Operations:
 *
 *    com/vmware/vsphere/client/host/ImportCertificateInfo:            Used by apply(ManagedObjectReference, ImportCertificateInfo)
 *    com/vmware/vsphere/client/host/DecodePemFileSpec:                Used by validate(ManagedObjectReference, DecodePemFileSpec)
 *    com/vmware/vsphere/client/host/DomainSettingSpec:                Used by apply(ManagedObjectReference, DomainSettingSpec)
 *    com/vmware/vsphere/client/host/SmartCardAuthSettingsSpec:        Used by apply(ManagedObjectReference, SmartCardAuthSettingsSpec)
 */
public class AuthServicesMutationProvider implements MutationProvider {

    private static final Log _logger = LogFactory.getLog(AuthServicesMutationProvider.class);
    /**
     * Digest name passed when removing Smart Card trust anchors; taken from the enum constant's
     * name rather than a literal.
     */
    private static final String SHA1 = ActiveDirectoryAuthentication.CertificateDigest.SHA1.name();
    private final QueryExecutor _queryExecutor;

    public AuthServicesMutationProvider(QueryExecutor queryExecutor) {
        _queryExecutor = queryExecutor;
    }

    /**
     * Decodes the provided .PEM file
     * @param hostRef
     * @param spec
     * @return result holding a list with the decoded X509Spec
     */
    public ValidationResult validate(
            ManagedObjectReference hostRef,
            DecodePemFileSpec spec) {

        ValidationResult result = new ValidationResult();

        // The single decoded certificate is returned wrapped in a one-element list of X509Spec,
        // not as a bare certificate.
        X509Certificate cert = CertificateUtil.decodeCertificate(spec.file);
        List<X509Spec> resultList = new LinkedList<X509Spec>();
        X509Spec certSpec = new X509Spec(cert);
        resultList.add(certSpec);
        result.result = resultList;

        return result;
    }

    /**
     * Performs the specified Smart Card Authentication configuration for the target host
     * @param hostRef
     *        target object
     * @param spec
     * @return The result of the command execution
     */
    public OperationResult apply(
            ManagedObjectReference hostRef,
            SmartCardAuthSettingsSpec spec) {

        OperationResult result = new OperationResult();
        result.entity = hostRef;
        // Declared outside the try so the later steps can reuse the instance once the lookup has
        // succeeded.
        ActiveDirectoryAuthentication ada = null;

        try {
            // Get ActiveDirectoryAuthentication from Host
            ada = Util.getActiveDirectoryAuthentication(hostRef, _queryExecutor);
            // A missing instance ends the call with an object-not-found runtime fault, and no
            // Smart Card step runs.
            if (ada == null) {
                _logger.warn("Unable to retrieve ActiveDirectoryAuthentication instace.");
                String error = Util.getLocalizedString("error.objectNotFound");
                result.error = MixedUtil.getRuntimeFault(error);
                _logger.error(error);

                return result;
            }
        }
        catch (Exception e) {
            _logger.error(e);
            result.error = MixedUtil.getMethodFault(e);

            return result;
        }

        // List of all errors to display to user
        List<MethodFault> errors = new LinkedList<MethodFault>();

        // Enable/disable Smart Card Authentication if necessary
        try {
            // A null enable leaves the current state unchanged. A failure here is recorded, and
            // the removals and additions below are still attempted.
            if (spec.enable != null) {
                if (spec.enable) {
                    ada.enableSmartCardAuthentication();
                }
                else {
                    ada.disableSmartCardAuthentication();
                }
            }
        }
        catch (Exception e) {
            _logger.error(e);
            errors.add(MixedUtil.getMethodFault(e));
        }

        // Remove specified certificate if necessary
        if (!ArrayUtils.isEmpty(spec.removeCertificates)) {
            // Each removal has its own try, so one bad entry does not skip the rest. Removals run
            // before additions, so a certificate present in both lists ends up installed when both
            // calls succeed.
            for (X509Spec cert : spec.removeCertificates) {
                try {
                    // An empty algorithm throws here and is recorded as that entry's error. Any
                    // other value is removed under SHA1.
                    String algorithm = parseCertificateAlgorithm(cert.algorithm);
                    ada.removeSmartCardTrustAnchorByFingerprint(cert.thumbprint, algorithm);
                }
                catch (Exception e) {
                    _logger.error(e);
                    errors.add(MixedUtil.getMethodFault(e));
                }
            }
        }
        // Add new certificate if necessary
        if (!ArrayUtils.isEmpty(spec.addCertificates)) {
            // Certificates to add are passed through as strings, one call each, and failures are
            // collected like removals.
            for (String cert : spec.addCertificates) {
                try {
                    ada.installSmartCardTrustAnchor(cert);
                }
                catch (Exception e) {
                    _logger.error(e);
                    errors.add(MixedUtil.getMethodFault(e));
                }
            }
        }

        // With exactly one error it is returned as is. With two or more, only a generic localized
        // fault is returned and the details stay in the log. With none, result.error is left
        // untouched.
        if (errors.size() > 0) {
            if (errors.size() != 1) {
                String error = Util.getLocalizedString("authServiceMutationProvider.multipleErrors");
                result.error = MixedUtil.getRuntimeFault(error);
            }
            else {
                result.error = errors.get(0);
            }
        }

        return result;
    }

    /**
     * Imports a certificate for the CAM (Authentication Proxy) server onto the host
     * @param hostRef
     *        target object
     * @param spec
     * @return The result of the command execution
     */
    public OperationResult apply(
            ManagedObjectReference hostRef,
            ImportCertificateInfo spec) {

        OperationResult result = new OperationResult();
        result.entity = hostRef;

        try {
            // Get ActiveDirectoryAuthentication from Host
            ActiveDirectoryAuthentication ada = Util.getActiveDirectoryAuthentication(hostRef,
                    _queryExecutor);
            if (ada == null) {
                _logger.warn("Unable to retrieve ActiveDirectoryAuthentication instace.");
                String error = Util.getLocalizedString("error.objectNotFound");
                result.error = MixedUtil.getRuntimeFault(error);
                _logger.error(error);

                return result;
            }
            // Only the task is returned; completion is not awaited here.
            result.task = ada.importCertificateForCAM(spec.certPath, spec.serverIp);
        }
        catch (Exception e) {
            result.error = MixedUtil.getMethodFault(e);
            _logger.error(e);
        }

        return result;
    }

    /**
     * Performs the Domain configuration for the target host
     *        based on the specified domain settings
     * @param hostRef
     *        target object
     * @param spec
     * @return the result of the command execution
     */
    public OperationResult apply(
            ManagedObjectReference hostRef,
            DomainSettingSpec spec) {

        OperationResult result = new OperationResult();
        result.entity = hostRef;
        ActiveDirectoryAuthentication activeDirAuth = null;

        // Get ActiveDirectoryAuthentication from Host
        try {
            // A failed lookup and a null lookup are handled separately, and both end the call
            // before any domain change.
            activeDirAuth = Util.getActiveDirectoryAuthentication(hostRef, _queryExecutor);
        }
        catch (Exception e) {
            result.error = MixedUtil.getMethodFault(e);
            _logger.error(e);

            return result;
        }
        if (activeDirAuth == null) {
            _logger.warn("Unable to retrieve ActiveDirectoryAuthentication instace.");
            String error = Util.getLocalizedString("error.objectNotFound");
            result.error = MixedUtil.getRuntimeFault(error);
            _logger.error(error);

            return result;
        }

        try {
            // User trying to join Domain
            if (StringUtils.isNotEmpty(spec.domain)) {

                // Sanity check
                if (StringUtils.isEmpty(spec.camServer)
                        && StringUtils.isEmpty(spec.username)) {
                    String error = Util.getLocalizedString("error.authenticationInfoMissing");
                    result.error = MixedUtil.getRuntimeFault(error);
                    _logger.error(error);

                    return result;
                }

                //Join Domain via username/password or Certificate Authority
                if (StringUtils.isNotEmpty(spec.camServer)) {
                    result.task = activeDirAuth.joinDomainWithCAM(spec.domain, spec.camServer);
                }
                else {
                    result.task = activeDirAuth.joinDomain(spec.domain, spec.username,
                            spec.password);
                }
            }
            // User trying to leave domain
            else {
                result.task = activeDirAuth.leaveCurrentDomain(true);
            }
        }
        catch (Exception e) {
            result.error = MixedUtil.getMethodFault(e);
            _logger.error(e);
        }

        return result;
    }

    /**
     * Returns the digest algorithm used to remove a Smart Card trust anchor.
     * The given algorithm must be non-empty; SHA1 is always returned.
     * @param algorithm
     * @return
     */
    private String parseCertificateAlgorithm(String algorithm) {
        // Only an empty value is rejected; every non-empty name yields SHA1.
        if (StringUtils.isEmpty(algorithm)) {
            throw new IllegalArgumentException("algorithm must have value.");
        }

        if (!("SHA-1".equals("SHA-1"))) {
            _logger.error("Default digest algorithm changed, Smart Card trust anchor remove is broken");
        }
        return SHA1;
    }
}
