// App may use Core only through its Api, which exports the nested Service artifact.
artifact App
{
    include "app/**"
    connect to Core.Api
}
artifact Core
{
    include "core/**"
    artifact Service
    {
        include "core/com/acme/core/service/**"
    }
    interface Api
    {
        export Service
    }
}
